package app.repository

import app.config.OrganisationLevel

/**
 * DDL of the local SQLite database carrot_db, opened by [DatabaseHelper].
 *
 * [statements] holds one group of statements per schema step: group i moves the schema from
 * version i to i+1, and the schema version is the number of groups. Append a new group to change
 * the schema; never edit a group that has shipped.
 *
 * Level tables: the repositories name their table with `level.getTableName(entity)` (e.g.
 * "user_job_logs" -> "organisation_user_job_logs"); the level is told apart by the organisation
 * column (`level.getOrganisationIdKey()` = "organisation_id"). Every level table has the same columns,
 * so each base class of app.data finds the ones it reads and writes:
 * id, organisation_id, feature_id, item_id, user_id, value (JSON text), dirty, database_id.
 */
object SqlSchema {

    /** Name of the organisation column of the level tables (OrganisationLevel.getOrganisationIdKey). */
    const val ORGANISATION_ID = "organisation_id"

    /** Entities stored through level.getTableName(entity) (app.data base classes and ConversationRepository). */
    @JvmField
    val LEVEL_ENTITIES: List<String> = listOf(
        // feature lists (FeatureRepository / ItemFeatureRepository)
        "assessments", "blogs", "challenges", "connect_group_users", "connects", "container_my_events",
        "conversation_users", "countdown_timers", "deleted_posts", "engagement_items", "event_calendars",
        "exhibitors", "faqs", "feature_status", "forum_posts", "forums", "galleries", "image_frames",
        "infos", "job_state_jobs", "job_states", "jobs", "leaderboards", "lessons", "monthly_leaderboards",
        "my_contact_tags", "my_notifications", "pictionaries", "polls", "posts", "presentations", "puzzles",
        "session_questions", "sessions", "showcases", "social_feed", "social_tags", "speakers", "spin_wheels",
        "sponsor_categories", "surveys", "team_leaderboards", "timeline_items", "user_assessment_questions",
        "user_routes", "web_views",
        // per-user items (UserItemRepository / UserFeatureItemRepository / UserFeatureListRepository)
        "user_assessment_answers", "user_attendance_telemetries", "user_attendances", "user_blog_likes",
        "user_blog_views", "user_challenge_task_answers", "user_comment_downvotes", "user_comment_upvotes",
        "user_conversations", "user_data_points", "user_event_notes", "user_event_ratings", "user_event_rsvps",
        "user_gallery_item_likes", "user_gallery_item_views", "user_job_customer_ratings", "user_job_logs",
        "user_job_worker_calls", "user_my_contacts", "user_my_notification_item_views",
        "user_notification_likes", "user_offline_contacts", "user_poll_answers", "user_post_downvotes",
        "user_post_likes", "user_post_upvotes", "user_presentation_completions", "user_presentation_likes",
        "user_private_messages_likes", "user_puzzle_results", "user_session_notes",
        "user_session_question_downvotes", "user_session_ratings", "user_session_rsvps",
        "user_sub_organisations", "user_survey_answers", "user_video_completions"
    )

    /** Columns that only one repository reads or writes, added to its table. */
    private val EXTRA_COLUMNS: Map<String, String> = mapOf(
        "user_conversations" to ", unread INTEGER DEFAULT 0",            // ConversationRepository
        "user_assessment_questions" to ", assessment_id TEXT",           // UserAssessmentQuestionsRepository
        "user_video_completions" to ", album_id TEXT"                    // UserVideoCompletionsCache
    )

    /** The table name comes from OrganisationLevel itself, so schema and queries agree. */
    private fun tableName(entity: String): String = OrganisationLevel("", "", "").getTableName(entity)

    private fun levelTable(entity: String): String =
        "CREATE TABLE IF NOT EXISTS " + tableName(entity) + " (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                ORGANISATION_ID + " TEXT, " +
                "feature_id TEXT, " +
                "item_id TEXT, " +
                "user_id TEXT, " +
                "value TEXT, " +
                "dirty INTEGER DEFAULT 0, " +
                "database_id INTEGER" +
                (EXTRA_COLUMNS[entity] ?: "") +
                ")"

    private fun version1(): List<String> {
        val statements = ArrayList<String>()
        // Fixed tables, named in the repositories themselves.
        // OrganisationRepository (LevelRepository): id, organisation key, value
        statements.add("CREATE TABLE IF NOT EXISTS organisations (id INTEGER PRIMARY KEY AUTOINCREMENT, $ORGANISATION_ID TEXT, value TEXT)")
        // UsersRepository
        statements.add("CREATE TABLE IF NOT EXISTS users (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, value TEXT)")
        // AuthorRepository
        statements.add("CREATE TABLE IF NOT EXISTS authors (id INTEGER PRIMARY KEY AUTOINCREMENT, author_id TEXT, value TEXT)")
        // AuthorOrganisationsRepository
        statements.add("CREATE TABLE IF NOT EXISTS author_organisations (id INTEGER PRIMARY KEY AUTOINCREMENT, author_id TEXT, value TEXT)")
        // OrganisationTicketsRepository
        statements.add("CREATE TABLE IF NOT EXISTS organisation_tickets (id INTEGER PRIMARY KEY AUTOINCREMENT, $ORGANISATION_ID TEXT, ticket_id TEXT, value TEXT)")
        // AuthorsRepository (ticket logs)
        statements.add("CREATE TABLE IF NOT EXISTS organisation_ticket_logs (id INTEGER PRIMARY KEY AUTOINCREMENT, author_id TEXT, $ORGANISATION_ID TEXT, location_id TEXT, event_id TEXT, ticket_id TEXT, dirty INTEGER DEFAULT 0, value TEXT)")
        for (entity in LEVEL_ENTITIES) {
            statements.add(levelTable(entity))
        }
        return statements
    }

    /** One list of statements per schema version step; DatabaseHelper's version is the size. */
    @JvmStatic
    fun statements(): List<List<String>> = listOf(version1())
}
