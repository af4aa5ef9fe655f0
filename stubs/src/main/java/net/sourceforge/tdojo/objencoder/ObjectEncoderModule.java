// Stand-in: the Tapestry module of the object encoder stand-in, named in its jar's Tapestry-Module-Classes.
package net.sourceforge.tdojo.objencoder;

public class ObjectEncoderModule {

	public static IObjectEncoder buildObjectEncoder() {
		return new SerializingObjectEncoder();
	}
}
