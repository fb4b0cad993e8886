/*
 * App-wide fixed values: the server URL, a page size, string tags for subject icons, content
 * types, exam states and notification kinds, plus the preferences file name and the keys stored in
 * it.
 */
package com.zenbevex.utils

object Constants {
    const val checkDeveloper = true
    const val BASE_URL = "https://learning-app.example/"
    /**
     * This is the same string as BASE_URL, so changing the base URL moves both.
     */
    const val PDF_URL = BASE_URL
    const val DEMO = 0
    const val PAGE_SIZE = 30
    const val STUDENT = 1

    object SubIcons {
        const val SUB_BIOLOGY = "biology"
        const val SUB_CHEMISTRY = "chemistry"
        const val SUB_CIVICS = "civics"
        const val SUB_COMPUTER = "computer"
        const val SUB_ENGLISH = "english"
        const val SUB_GEOGRAPHY = "geography"
        const val SUB_HISTORY = "history"
        const val SUB_MATHS = "maths"
        const val SUB_PHYSICS = "physics"
    }

    object ContentType {
        const val AUDIO = "audio"
        const val EXAM = "exam"
        const val MATERIAL = "material"
        const val VIDEO = "video"
    }

    object ExamStat{
        const val COMPLETED = "completed"
        const val TRIAL_EXAM = "trial_exam"
        const val UPCOMING = "upcoming"
    }

    //    notification
    object NotifnObj {
        /**
         * These are plain vals rather than const, so callers read them through the object at
         * runtime instead of having them inlined.
         */
        val NEW_STUDY_MAT = "NEW_STUDY_MAT"
        val NEW_STUDY_MAT_1 = "NEW_STUDY_MAT_1"
        val NEW_VIDEO = "NEW_VIDEO"
        val QN_ANSWERED = "QN_ANSWERED"
        val EXAM_ACTIVE = "EXAM_ACTIVE"
        val NEW_AUDIO_CLASS = "NEW_AUDIO_CLASS"
        val NEW_AUDIO_CLASS_1 = "NEW_AUDIO_CLASS_1"
    }

//    preference

    const val PREFS_NAME = "orbit_prefs"
    /**
     * A value saved under a key string is no longer found if that string is renamed.
     */
    const val PREFS_IS_LOGIN = "orbit_user_login"
    const val PREFS_ACCOUNT_EXPIRY = "orbit_prefs_account_expiry"
    const val PREFS_ACCOUNT_TYPE = "orbit_prefs_account_type"
    const val PREFS_STUDENT_TOKEN = "orbit_prefs_student_token"
    const val PREFS_STUDENT_USER_ID = "orbit_prefs_student_user_id"
    const val PREFS_STUDENT_NAME = "orbit_prefs_student_name"
    const val PREFS_STUDENT_USERNAME = "orbit_prefs_student_username"
    /**
     * This key string and the next say account rather than student, so the constant name and the
     * stored key differ.
     */
    const val PREFS_STUDENT_CLASS = "orbit_prefs_account_class"
    const val PREFS_STUDENT_SUBJECTS = "orbit_prefs_account_subjects"
    const val PREFS_STUDENT_UNIQUE = "orbit_prefs_student_is_unique"

}
