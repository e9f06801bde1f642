package callbacks

interface ResultCallback {
    fun onResult(value: Any?)
}
