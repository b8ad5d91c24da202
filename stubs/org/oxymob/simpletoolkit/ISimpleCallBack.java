/*
 * Stand-in for the org.oxymob.simpletoolkit library, which no registry serves: only the member
 * that ModelManager calls. It hands the result of an asynchronous job (the model array) back.
 */
package org.oxymob.simpletoolkit;

public interface ISimpleCallBack {

	void callBack(Object result);
}
