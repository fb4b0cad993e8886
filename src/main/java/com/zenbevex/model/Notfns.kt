/*
 * Serializable notification record. The read flag is private and reached only through is_read()
 * and set_read(), while the other fields are open properties that start empty.
 */
package com.zenbevex.model

import java.io.Serializable

class Notfns: Serializable {
  var id: String = ""
  var student_id: String = ""
  var message: String = ""
  var related_id: String = ""
  private var is_read: Int = 0
  var title: String = ""
  var class_id: String = ""
  var class_name: String = ""
  var subject_id: String = ""
  var subject_name: String = ""
  var date: String = ""

  fun is_read(): Int = is_read

  fun set_read(is_read: Int) {
    this.is_read = is_read
  }
}
