package com.ralrano.model.media;

import java.io.Serializable;

/**
 * The ".manlist" descriptor next to a document on the resource server (its list of segments),
 * parsed with Gson and kept in PDFParams. The viewer opens the whole document at the base URL.
 */
public class PDFManlist implements Serializable {
}
