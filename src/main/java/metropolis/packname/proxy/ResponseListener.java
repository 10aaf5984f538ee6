/*
 * Callback pair used by the proxies; T is the type of the parsed answer passed to responseOk.
 */
package metropolis.packname.proxy;

/**
 * Answer of an asynchronous request: exactly one of the two methods is called, once.
 */
public interface ResponseListener<T> {

	void responseOk(T response);

	void responseFail(String error);
}
