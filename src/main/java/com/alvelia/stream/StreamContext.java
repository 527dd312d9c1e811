package com.alvelia.stream;

/**
 * Declares no members; BinaryStreamService keeps each stream's state in a StreamSession.
 */
public final class StreamContext {
}
