/*
 * Validation error holder whose exist check always reports that no errors exist.
 */
package com.rensaza.optimus.core.validate;

public class Errors {

    public boolean exist() {
        return false;
    }
}
