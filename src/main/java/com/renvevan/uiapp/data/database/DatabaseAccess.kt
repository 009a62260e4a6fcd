/*
 * Wraps a SQLite file that is built once from a bundled SQL script and reached through one shared
 * instance. initialize must run before getInstance. Reads turn cursor rows into Levels, Topics and
 * Question objects through shared helpers that close every cursor. Writes change the bookmark and
 * answer-state columns of questions, or replace rows in last_question and the two score tables.
 * Each access asks the helper for its writable database, which SQLiteOpenHelper opens once and
 * then reuses.
 */
package com.renvevan.uiapp.data.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.renvevan.uiapp.data.model.english.Levels
import com.renvevan.uiapp.data.model.english.Question
import com.renvevan.uiapp.data.model.english.Topics

/**
 * The grammar database: levels, topics and questions, plus what the user did with them
 * (bookmarks, latest answers, last question reached, scores).
 */
class DatabaseAccess private constructor(context: Context) {
    /**
     * Holds the application context so the shared instance keeps no activity alive; initialize
     * compares against it.
     */
    private val context: Context = context.applicationContext
    private val openHelper = DatabaseOpenHelper(this.context)
    /**
     * A getter, so the database opens only on first use, and that first open is when onCreate
     * runs.
     */
    private val database: SQLiteDatabase
        get() = openHelper.writableDatabase

    /**
     * Builds the database on first open from the statements of assets/grammar.sql.
     */
    private class DatabaseOpenHelper(private val context: Context) :
        SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

        /**
         * Runs only when the database file does not exist yet. SQLiteOpenHelper wraps it in a
         * transaction, so a statement that throws rolls back the whole build and the open fails.
         */
        override fun onCreate(db: SQLiteDatabase) {
            val statement = StringBuilder()
            context.assets.open(SQL_FILE).bufferedReader(Charsets.UTF_8).useLines { lines ->
                lines.forEach { line ->
                    // Comment lines are skipped; a ';' at a line end closes a statement
                    if (line.trimStart().startsWith("--")) return@forEach
                    // A statement may span several lines, and the newline keeps the pieces apart.
                    // For example, "CREATE TABLE t (" followed by "a INT);" runs as one statement.
                    statement.append(line).append('\n')
                    // A line ending in ';' ends the statement, so text after the script's last ';'
                    // is never run.
                    if (line.trimEnd().endsWith(";")) {
                        db.execSQL(statement.toString())
                        statement.setLength(0)
                    }
                }
            }
        }

        /**
         * With DATABASE_VERSION at 1 this is never called, and at a higher version it would change
         * nothing.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        }
    }

    // All levels, in sort order
    val level: ArrayList<Levels>
        get() {
            val list = ArrayList<Levels>()
            // use closes the cursor even when reading throws.
            database.rawQuery("SELECT levelID, levelName, sort FROM levels ORDER BY sort", null).use { c ->
                while (c.moveToNext()) {
                    list.add(Levels(c.getInt(0), c.getString(1), c.getInt(2)))
                }
            }
            return list
        }

    // Number of questions in a level
    fun getCountLevelByLevelId(levelId: Int): Int {
        // COUNT(*) always returns one row, so 0 here means the level has no questions.
        return readInt("SELECT COUNT(*) FROM questions WHERE levelID = ?", arrayOf(levelId.toString()))
    }

    fun getTopicsByLevel(levelId: Int): ArrayList<Topics> {
        // The LEFT JOIN keeps topics that have no questions. Their COUNT(q.exerciseID) is 0,
        // because COUNT skips nulls.
        return readTopics("LEFT JOIN questions q ON q.topicID = t.topicID", levelId)
    }

    // Topics of a level with at least one bookmarked question (total = bookmarked questions)
    fun getTopicsBookmarksByLevel(level: Int): ArrayList<Topics> {
        // An inner join drops every topic that has no bookmarked question.
        return readTopics("JOIN questions q ON q.topicID = t.topicID AND q.isBookmark = 1", level)
    }

    // Topics of a level with at least one wrongly answered question (total = wrong questions)
    fun getTopicsWrongByLevel(level: Int): ArrayList<Topics> {
        // The constant is built into the SQL text, so only questions whose latest answer was wrong
        // are joined.
        return readTopics("JOIN questions q ON q.topicID = t.topicID AND q.answerState = $ANSWER_WRONG", level)
    }

    private fun readTopics(questionJoin: String, levelId: Int): ArrayList<Topics> {
        val list = ArrayList<Topics>()
        // IFNULL gives a score of 0 when score_lesson has no row for the topic. GROUP BY turns one
        // row per joined question into one row per topic. For example, a topic with 5 questions, 2
        // of them bookmarked, gets a total of 5 from getTopicsByLevel and 2 from
        // getTopicsBookmarksByLevel.
        val sql = "SELECT t.topicID, t.topicName, t.levelID, IFNULL(s.score, 0), COUNT(q.exerciseID) " +
                "FROM topics t $questionJoin LEFT JOIN score_lesson s ON s.idLesson = t.topicID " +
                "WHERE t.levelID = ? GROUP BY t.topicID ORDER BY t.topicID"
        database.rawQuery(sql, arrayOf(levelId.toString())).use { c ->
            while (c.moveToNext()) {
                list.add(Topics(c.getInt(0), c.getString(1), c.getInt(2), c.getInt(3), c.getInt(4)))
            }
        }
        return list
    }

    // All questions of a level (its mixed test)
    fun getQuestionsMixed(levelId: Int): ArrayList<Question> {
        return readQuestions("levelID = ?", levelId)
    }

    fun getQuestionsLesson(topicId: Int): ArrayList<Question> {
        return readQuestions("topicID = ?", topicId)
    }

    fun getQuestionsBookmark(topicId: Int): ArrayList<Question> {
        return readQuestions("topicID = ? AND isBookmark = 1", topicId)
    }

    fun getQuestionsWrong(topicId: Int): ArrayList<Question> {
        return readQuestions("topicID = ? AND answerState = $ANSWER_WRONG", topicId)
    }

    // Questions come back unanswered (numberAnswer = 0) with their stored bookmark
    private fun readQuestions(selection: String, id: Int): ArrayList<Question> {
        val list = ArrayList<Question>()
        // A null column list selects every column. The id fills the single ? in the selection, and
        // rows come back ordered by exerciseID.
        database.query("questions", null, selection, arrayOf(id.toString()), null, null, "exerciseID").use { c ->
            while (c.moveToNext()) {
                list.add(toQuestion(c))
            }
        }
        return list
    }

    private fun toQuestion(c: Cursor): Question {
        // A null text column becomes "". getColumnIndexOrThrow throws if the column is missing
        // from the table.
        fun text(column: String): String = c.getString(c.getColumnIndexOrThrow(column)) ?: ""
        fun number(column: String): Int = c.getInt(c.getColumnIndexOrThrow(column))
        // The literal 0 is numberAnswer, so every loaded question starts unanswered. The stored
        // answerState is not read into the object.
        return Question(
            number("exerciseID"),
            number("topicID"),
            number("levelID"),
            text("exerciseTask"),
            text("exerciseQuestion"),
            text("exerciseOption1"),
            text("exerciseOption2"),
            text("exerciseOption3"),
            text("exerciseOption4"),
            number("exerciseAnswer"),
            0,
            text("exerciseExplanation"),
            text("exerciseExplanationEnglish"),
            number("isBookmark") == 1
        )
    }

    fun setBookmark(exerciseId: Int, bookmark: Boolean) {
        val values = ContentValues()
        values.put("isBookmark", if (bookmark) 1 else 0)
        // Matches on exerciseID, and an unknown id updates no row without any error.
        database.update("questions", values, "exerciseID = ?", arrayOf(exerciseId.toString()))
    }

    // Keeps the latest answer of a question: right or wrong
    fun updateAnswer(exerciseId: Int, right: Boolean) {
        val values = ContentValues()
        // A right answer stores 1 and a wrong one stores 2, and the wrong-answer queries filter on
        // 2.
        values.put("answerState", if (right) ANSWER_RIGHT else ANSWER_WRONG)
        database.update("questions", values, "exerciseID = ?", arrayOf(exerciseId.toString()))
    }

    // Forgets the stored right/wrong of these questions
    fun resetAnswers(questions: List<Question>) {
        // Read once, so begin, every update and end all use the same database handle.
        val db = database
        // Done in one transaction, so either all rows are reset or, if an update throws, none are.
        // It also avoids a separate commit for each row.
        db.beginTransaction()
        try {
            val values = ContentValues()
            values.put("answerState", ANSWER_NONE)
            questions.forEach {
                db.update("questions", values, "exerciseID = ?", arrayOf(it.exerciseID.toString()))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    // Last question reached in an exercise, 0 when none is stored
    fun getLastQuestion(idMixed: Int, idLesson: Int, type: Int): Int {
        // When no row matches, readInt returns 0.
        return readInt(
            "SELECT lastQuestion FROM last_question WHERE idMixed = ? AND idLesson = ? AND type = ?",
            arrayOf(idMixed.toString(), idLesson.toString(), type.toString())
        )
    }

    fun updateLastQuestion(idMixed: Int, idLesson: Int, lastQuestion: Int, type: Int, answerCount: Int) {
        val values = ContentValues()
        values.put("idMixed", idMixed)
        values.put("idLesson", idLesson)
        values.put("type", type)
        values.put("lastQuestion", lastQuestion)
        values.put("answerCount", answerCount)
        // REPLACE deletes any row that clashes with this one on a unique constraint and then
        // inserts it, so saving the same exercise again overwrites the old values.
        database.insertWithOnConflict("last_question", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    // Score of a level's mixed test
    fun inserAnswerMixed(idMixed: Int, count: Int) {
        val values = ContentValues()
        values.put("idMixed", idMixed)
        values.put("score", count)
        // Saving again for the same idMixed replaces the old score if the table has a unique
        // constraint on it.
        database.insertWithOnConflict("score_mixed", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    // Score of a topic's exercise
    fun inserAnswerLesson(idLesson: Int, count: Int) {
        val values = ContentValues()
        values.put("idLesson", idLesson)
        values.put("score", count)
        // Works the same way as the mixed score. readTopics joins these rows on idLesson =
        // topicID.
        database.insertWithOnConflict("score_lesson", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun getScoreMixed(idMixed: Int): Int {
        return readInt("SELECT score FROM score_mixed WHERE idMixed = ?", arrayOf(idMixed.toString()))
    }

    fun getScoreLesson(idLesson: Int): Int {
        return readInt("SELECT score FROM score_lesson WHERE idLesson = ?", arrayOf(idLesson.toString()))
    }

    // First column of the first row, 0 when there is no row
    private fun readInt(sql: String, args: Array<String>): Int {
        // The return inside use still closes the cursor before the function leaves.
        database.rawQuery(sql, args).use { c ->
            return if (c.moveToFirst()) c.getInt(0) else 0
        }
    }

    companion object {
        private const val DATABASE_NAME = "grammar.db"
        private const val DATABASE_VERSION = 1
        private const val SQL_FILE = "grammar.sql"

        // questions.answerState: the latest answer
        private const val ANSWER_NONE = 0
        private const val ANSWER_RIGHT = 1
        /**
         * Built into the SQL of the wrong-answer queries by string interpolation, so changing this
         * number changes what they match.
         */
        private const val ANSWER_WRONG = 2

        /**
         * Null until initialize runs. getInstance throws a NullPointerException through !! if it
         * is called before that.
         */
        private var singleton: DatabaseAccess? = null

        /**
         * Opens the database for this application; a new application context gets a new instance.
         */
        fun initialize(context: Context) {
            // The application context normally stays the same object for the whole process, so an
            // instance is usually created only once. A replaced instance has its helper closed
            // first.
            if (singleton == null || singleton!!.context !== context.applicationContext) {
                singleton?.openHelper?.close()
                singleton = DatabaseAccess(context)
            }
        }

        fun getInstance(): DatabaseAccess {
            return singleton!!
        }
    }
}
