/*
 * Empty SAX DefaultHandler base class; OpfMetaParser extends it.
 */
package com.welvador.abookalib.epub;

import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseSaxHandler extends DefaultHandler {
}
