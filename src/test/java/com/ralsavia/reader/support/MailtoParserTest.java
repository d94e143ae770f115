/*
 * Checks MailtoParser.parse on mailto links. The address before the query is read, the subject, cc
 * and body are decoded from percent-encoding, and parts that are absent come back as empty
 * strings.
 */
package com.ralsavia.reader.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MailtoParserTest {

	@Test
	public void parsesAddressAndEachParameterOfAFullLink() {
		// Decoding must happen after the text is split on ? and &, which is what the encoded case
		// below shows.
		MailtoParser mail = MailtoParser.parse("mailto:editor@example.com?subject=Hello%20there&cc=desk@example.com&body=See%20page%203");

		assertEquals("editor@example.com", mail.getAddress());
		assertEquals("Hello there", mail.getSubject());
		assertEquals("desk@example.com", mail.getCc());
		assertEquals("See page 3", mail.getBody());

		// An encoded "&" or "?" stays inside its value.
		MailtoParser encoded = MailtoParser.parse("mailto:desk@example.com?subject=Tom%20%26%20Jerry&body=Why%3F%20Because");
		assertEquals("Tom & Jerry", encoded.getSubject());
		assertEquals("Why? Because", encoded.getBody());
	}

	@Test
	public void absentPartsAreEmptyAndAnAddressWithoutQueryIsKept() {
		MailtoParser bare = MailtoParser.parse("mailto:editor@example.com");
		assertEquals("editor@example.com", bare.getAddress());
		assertEquals("", bare.getSubject());

		// Text without the scheme and address still gives its parameters, and the address is then
		// an empty string, not null.
		MailtoParser partial = MailtoParser.parse("subject=News&body=Text");
		assertEquals("", partial.getAddress());
		assertEquals("News", partial.getSubject());
		assertEquals("Text", partial.getBody());
	}
}
