/*
 * Stand-in for the LitePal ORM's ClusterQuery: the query that DataSupport.where(...) starts.
 */
package org.litepal.crud;

import java.util.List;

/**
 * Holds the where conditions (text with ? placeholders, then its arguments) until find runs them.
 */
public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /**
     * The stored objects of the model that match the conditions.
     */
    public <T> List<T> find(Class<T> modelClass) {
        // Only find is offered here, while LitePal's ClusterQuery also chains select, order, limit
        // and offset.
        return DataSupport.find(modelClass, conditions);
    }
}
