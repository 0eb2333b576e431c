package com.wellato.binarydatamanager.misc;

/**
 * A part of a streamed binary. Downloads here come whole, so no chunk is ever handed out.
 */
public class Chunk {
}
