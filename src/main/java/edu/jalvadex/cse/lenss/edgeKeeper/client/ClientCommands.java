/*
 * Declares an enum with no constants, so it has no values.
 */
package edu.jalvadex.cse.lenss.edgeKeeper.client;

public enum ClientCommands {
    ;
}
