/*
 * Query response: resultCode plus a QueryBodyBean body; unlike its sibling beans, not
 * Serializable.
 */
package com.lenovo.telsanix.bean;

import app.cache.FieldAlias;

public class QueryResultBean{

    @FieldAlias("resultCode")
    public int resultCode;

    @FieldAlias("body")
    public QueryBodyBean body;

}
