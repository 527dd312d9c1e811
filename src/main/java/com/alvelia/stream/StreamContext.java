package com.alvelia.stream;

/**
 * Type of BinaryStreamService.session; it declares no members.
 */
public final class StreamContext {
}
