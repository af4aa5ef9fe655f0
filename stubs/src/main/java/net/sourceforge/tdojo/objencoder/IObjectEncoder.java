// Stand-in for the tdojo object encoder interface, which Maven Central does not serve.
package net.sourceforge.tdojo.objencoder;

/**
 * Turns an object graph into text and back.
 */
public interface IObjectEncoder {

	String encode(Object object);

	Object decode(String text);
}
