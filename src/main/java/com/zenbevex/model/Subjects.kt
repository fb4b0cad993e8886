/*
 * Serializable subject record whose selection flag starts as true.
 */
package com.zenbevex.model

import java.io.Serializable

class Subjects: Serializable {
  var subject_id: String = ""

  var subject: String = ""

  var image: String = ""

  var price: String = ""

  var selected:Boolean = true
}
