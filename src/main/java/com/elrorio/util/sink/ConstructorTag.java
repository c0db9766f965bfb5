package com.elrorio.util.sink;

/**
 * Marker type for the package-level {@link ChainedSink} constructor.
 */
class ConstructorTag {
}
