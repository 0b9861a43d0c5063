package io.rong.imlib.model;

/**
 * Stand-in for the IM library's message content base, not the real library. A subclass carries
 * {@link io.rong.imlib.MessageTag}, encodes itself as UTF-8 JSON and has a public (byte[]) constructor that decodes it.
 */
public abstract class MessageContent {

    public abstract byte[] encode();
}
