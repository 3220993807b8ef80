package com.dalmenix.lisync;

/**
 * Its name tags CopyFilesThread's log lines; nothing else of it is used.
 */
final class MainHttpServer {
}
