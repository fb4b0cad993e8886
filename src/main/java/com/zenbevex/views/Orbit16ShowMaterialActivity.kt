package com.zenbevex.views

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zenbevex.R
import com.zenbevex.utils.AsyncTaskCoroutine
import com.zenbevex.utils.ConnectionDetector
import com.zenbevex.utils.UtilityFunctions

import java.io.File
import java.net.URL

class Orbit16ShowMaterialActivity : AppCompatActivity() {
    private lateinit var showMaterialLinearLayout: LinearLayout
    private lateinit var fileNameTV: TextView
    private lateinit var materialInfoTV: TextView
    private lateinit var pageImageView: ImageView
    private var pdfUrl = ""
    private var fileName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_orbit16_show_material)

        pdfUrl = intent.getStringExtra("pdf_url") ?: ""
        fileName = intent.getStringExtra("file_name") ?: ""

        showMaterialLinearLayout = findViewById(R.id.showMaterialLinearLayout)
        fileNameTV = findViewById(R.id.fileNameTV)
        materialInfoTV = findViewById(R.id.materialInfoTV)
        pageImageView = findViewById(R.id.pageImageView)

        fileNameTV.text = fileName

        if (ConnectionDetector.isConnected(this)) {
            DownloadMaterial().execute()
        } else {
            ConnectionDetector.errorSnackbar(showMaterialLinearLayout, this)
        }
    }

    // Downloads the file into the cache; gives the file, or null when the download fails.
    inner class DownloadMaterial : AsyncTaskCoroutine<Void, File>() {
        override fun onPreExecute() {
            super.onPreExecute()
            UtilityFunctions.showProgressDialog(this@Orbit16ShowMaterialActivity)
        }

        override fun doInBackground(vararg params: Void?): File? {
            return try {
                val file = File(cacheDir, "material.pdf")
                URL(pdfUrl).openStream().use { input ->
                    file.outputStream().use { output -> input.copyTo(output) }
                }
                file
            } catch (e: Exception) {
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
            materialInfoTV.text = getString(R.string.material_downloaded, result.length())
            // The renderer needs a native library that a device has and a host may not.
            try {
                val renderer = PdfRenderer(ParcelFileDescriptor.open(result, ParcelFileDescriptor.MODE_READ_ONLY))
                materialInfoTV.text = getString(R.string.material_pages, renderer.pageCount)
                if (renderer.pageCount > 0) {
                    val page = renderer.openPage(0)
                    val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    page.close()
                    pageImageView.setImageBitmap(bitmap)
                }
                renderer.close()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
