/*
 * Outcome of checking a REST result record. The observers keep waiting only on INPROGRESS.
 */
package com.mirorix.vipre;

enum RestResult {
    INPROGRESS,
    SUCCESS,
    ERROR,
    RECORD_NOT_FOUND
}
