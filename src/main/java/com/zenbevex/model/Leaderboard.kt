/*
 * Serializable leaderboard row with a student's name, mark and date, all as strings.
 */
package com.zenbevex.model

import java.io.Serializable

class Leaderboard: Serializable {
  var student_id: String = ""
  var student_name: String = ""
  var student_mark: String = ""
  var date: String = ""
}
