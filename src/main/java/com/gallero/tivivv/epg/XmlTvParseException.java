/*
 * Checked exception that carries only a message, meant for XMLTV parse failures.
 */
package com.gallero.tivivv.epg;

import androidx.annotation.Keep;

@Keep
public final class XmlTvParseException extends Exception {
    public XmlTvParseException(String message) {
        super(message);
    }
}
