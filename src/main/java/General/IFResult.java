package General;

class IFResult {

    int exception = 1;
    int timeout = 2;
    int connectionRefused = 3;
    int returnCode = 0;
    String error = "";

    void SetResult(String err, int code) {
        returnCode = code;
        error = err;
    }
}
