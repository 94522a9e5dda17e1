/*
 * Upgrade step that adds a nullable extras BLOB column to transport_contexts. It then replaces the
 * contexts_backend_priority index with a unique one over backend_name, priority and extras.
 */
package app.vpn.support;

import android.database.sqlite.SQLiteDatabase;

public final class ExtrasColumnMigration implements SchemaUpgrades.Step {
    @Override
    public final void migrate(SQLiteDatabase db) {
      db.execSQL("ALTER TABLE transport_contexts ADD COLUMN extras BLOB");
      db.execSQL("CREATE UNIQUE INDEX contexts_backend_priority_extras "
          + "on transport_contexts(backend_name, priority, extras)");
      db.execSQL("DROP INDEX contexts_backend_priority");
    }
  }
