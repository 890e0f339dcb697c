/*
 * Declares an empty package-private class with no fields or methods.
 */
package free.mp3.music.downloader.v3.ui;

class UnusedStubOne {}
