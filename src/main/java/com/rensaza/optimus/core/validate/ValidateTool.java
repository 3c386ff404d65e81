/*
 * Returns a new Errors instance for every input; the argument is ignored.
 */
package com.rensaza.optimus.core.validate;

public class ValidateTool {
	public Errors validate(Object req){
		return  new Errors();
	}
}
