/*
 * Creates the sdk_app table by running each schema statement from getSchemaStatements inside one
 * database transaction.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SdkDatabaseSetup {

	public static void createSdkSchema(Context context, SqlDatabase db) {
		db.beginTransaction();
		try {
			executeStatements(db);
			// Reached only if every statement ran; an exception skips this call, and
			// endTransaction in finally still runs.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Nothing is committed; see above.
		} finally {
			db.endTransaction();
		}
	}

	private static void executeStatements(SqlDatabase db) {
		List<String> statements = getSchemaStatements();
		for (String s : statements) {
			db.execSql(s);
		}
	}

	/**
	 * Builds a new list on each call, holding one CREATE TABLE statement.
	 */
	public static List<String> getSchemaStatements() {
		List<String> statements = new ArrayList<>();

		String sdkTableCreate = "CREATE TABLE `sdk_app` (`app_version_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT, `sdk_version` VARCHAR);";
		statements.add(sdkTableCreate);

		return statements;
	}
}
