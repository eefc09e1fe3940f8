package com.belsavo.iclocker.database;

import android.arch.persistence.room.migration.Migration;

/**
 * Migrations passed to BioCloudDatabase's builder. None is defined yet, so an older database is
 * rebuilt by the destructive fallback. A migration added here must leave the schema exactly as
 * BioCloudDatabase_Impl validates it, including the unique indices.
 */
public final class MigrationUtils {

    public static final Migration[] MIGRATION_LIST = {};

    private MigrationUtils() {
    }
}
