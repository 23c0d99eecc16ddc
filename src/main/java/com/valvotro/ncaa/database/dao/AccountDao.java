/*
 * Account table operations: list all, look up one by id, and batch insert, update and delete.
 */
package com.valvotro.ncaa.database.dao;

import com.valvotro.ncaa.database.entities.Account;

import java.util.List;

public interface AccountDao {

    List<Account> getAll();

    Account findById(String accountId);

    void insertAll(Account... accounts);

    void remove(Account account);

    void updateAll(Account... accounts);

}
