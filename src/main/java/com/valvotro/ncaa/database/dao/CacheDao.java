/*
 * Cache table operations: list all, find by identifier, and batch insert and update.
 */
package com.valvotro.ncaa.database.dao;

import com.valvotro.ncaa.database.entities.Cache;

import java.util.List;

public interface CacheDao {

    List<Cache> getAll();

    Cache findByIdentifier(String identifier);

    void insertAll(Cache... cache);

    void updateAll(Cache... cache);
}
