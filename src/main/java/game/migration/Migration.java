/*
 * Base for one step that changes a Database from fromVersion to toVersion; subclasses supply
 * migrate.
 */
package game.migration;

import database.Database;

public abstract class Migration {
    public final int fromVersion;
    public final int toVersion;

    public Migration(int fromVersion, int toVersion) {
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }

    public abstract void migrate(Database db);
}
