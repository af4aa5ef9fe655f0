// Stand-in for the tdojo object encoder: JDK serialization of a Serializable graph, as Base64 text.
package net.sourceforge.tdojo.objencoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Base64;

public class SerializingObjectEncoder implements IObjectEncoder {

	public String encode(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot encode " + object, e);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public Object decode(String text) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text.trim())));
			return in.readObject();
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot decode the given text", e);
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Cannot decode the given text", e);
		}
	}
}
