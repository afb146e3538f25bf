/*
 * Declares API, an interface with no members, so implementers need provide nothing.
 */
package org.zalvora.http;

public interface API {
}
