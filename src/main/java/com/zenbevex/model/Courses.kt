/*
 * Serializable course record that is passed whole between screens under the course_arr extra;
 * every field starts empty.
 */
package com.zenbevex.model

import java.io.Serializable

class Courses: Serializable {
  var id: String = ""
  var class_id: String = ""
  var class_name: String = ""
  var price: String = ""
  var subjects: ArrayList<Subjects> = ArrayList()
}
