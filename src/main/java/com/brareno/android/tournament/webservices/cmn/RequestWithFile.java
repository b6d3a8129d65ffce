/*
 * Abstract base for request types that expose a file through getFile.
 */
package com.brareno.android.tournament.webservices.cmn;

import java.io.File;

public abstract class RequestWithFile {
    public abstract File getFile();
}
