package com.selrodor.cuetv.broadcast.receiver.ble.scanner

/**
 * The receiver handed to the static ScanRecord.parseFromBytes, which ignores it.
 */
internal object ScanRecordParser
