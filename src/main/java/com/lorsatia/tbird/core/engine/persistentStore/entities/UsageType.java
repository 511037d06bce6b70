package com.lorsatia.tbird.core.engine.persistentStore.entities;

/**
 * Kind of usage a usage row counts; stored by name in usage_category.
 */
public enum UsageType {
    Data
}
