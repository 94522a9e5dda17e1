/*
 * Immutable request body; Gson writes the account id under Constants.KEY_ACCOUNT_ID and the
 * entered code under "code".
 */
package app.vpn.support;

import com.google.gson.annotations.SerializedName;

/** Body of CodeService.applyCode: the user's account id and the code entered. */
public final class CodeRequest {
    @SerializedName(Constants.KEY_ACCOUNT_ID)
    public final String userCode;
    @SerializedName("code")
    public final String code;

    public CodeRequest(String userCode, String code) {
        this.userCode = userCode;
        this.code = code;
    }
}
