package example.pages;

import com.valrelor.tapestry.mindhawk.base.BaseTextXMLPage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Answers the posted body's first line inside an echo element.
 */
public class Echo extends BaseTextXMLPage {

	@Override
	public void service(BufferedReader input, PrintWriter writer) {
		try {
			writer.print("<echo>" + input.readLine() + "</echo>");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
