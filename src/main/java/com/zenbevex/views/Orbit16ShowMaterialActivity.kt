/*
 * Reads pdf_url and file_name, shows the name, and starts DownloadMaterial only when online.
 * DownloadMaterial shows the shared progress dialog, saves the file off the main thread, then
 * reports its size and offers a FileProvider content URI through a chooser.
 */
package com.zenbevex.views

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.zenbevex.R
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.UtilityFunctions

import java.io.File
import java.io.IOException
import java.net.URL

// Shows one study material: its name, then the file at pdf_url downloaded into the cache and handed
// to the device's PDF viewer.
class Orbit16ShowMaterialActivity : AppCompatActivity() {
    private lateinit var showMaterialLinearLayout: LinearLayout
    private lateinit var fileNameTV: TextView
    private lateinit var materialInfoTV: TextView
    private var pdfUrl = ""
    private var fileName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit16_show_material)

        // Absent extras become empty strings. An empty pdf_url fails in URL() and ends in the
        // download-failed text.
        pdfUrl = intent.getStringExtra("pdf_url") ?: ""
        fileName = intent.getStringExtra("file_name") ?: ""

        showMaterialLinearLayout = findViewById(R.id.showMaterialLinearLayout)
        fileNameTV = findViewById(R.id.fileNameTV)
        materialInfoTV = findViewById(R.id.materialInfoTV)

        fileNameTV.text = fileName

        // Offline there is only the snackbar: nothing is downloaded and nothing retries later.
        if (ConnectionDetector.isConnected(this)) {
            DownloadMaterial().execute()
        } else {
            ConnectionDetector.errorSnackbar(showMaterialLinearLayout, this)
        }
    }

    // Downloads the file into cache/materials/; gives the file, or null when the download fails.
    inner class DownloadMaterial : AsyncTaskCoroutine<Void, File>() {
        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@Orbit16ShowMaterialActivity)
        }

        override fun doInBackground(vararg params: Void?): File? {
            val dir = File(cacheDir, "materials")
            dir.mkdirs()
            // The file is named after the url's last path segment, so a url ending in
            // /notes/unit1.pdf saves unit1.pdf, and a later download with the same name overwrites
            // it.
            val file = File(dir, pdfUrl.substringAfterLast('/'))
            // MalformedURLException is an IOException, so a bad url also returns null here.
            return try {
                URL(pdfUrl).openStream().use { input ->
                    file.outputStream().use { output -> input.copyTo(output) }
                }
                file
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }

        override fun onPostExecute(result: File?) {
            UtilityFunctions.dismissProgressDialog()
            if (result == null) {
                materialInfoTV.text = getString(R.string.material_download_failed)
                return
            }
            // result.length() is the saved size in bytes, filled into the material_downloaded
            // text.
            materialInfoTV.text = getString(R.string.material_downloaded, result.length())
            // The chooser says so itself when no app on the device opens PDFs.
            val uri = FileProvider.getUriForFile(this@Orbit16ShowMaterialActivity, "$packageName.fileprovider", result)
            // The read grant lets the chosen viewer open the content URI without any storage
            // permission of its own.
            val viewIntent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(viewIntent, fileName))
        }
    }
}
