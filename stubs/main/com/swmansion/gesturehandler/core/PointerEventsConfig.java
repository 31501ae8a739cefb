package com.swmansion.gesturehandler.core;

/**
 * Stand-in for the React Native gesture-handler module's pointer-events setting of a view (an npm
 * package, served as no jar); the project's gesture/ViewHierarchy only names the type.
 */
public enum PointerEventsConfig {
}
