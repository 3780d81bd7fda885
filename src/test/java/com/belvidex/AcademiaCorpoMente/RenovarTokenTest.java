/*
 * Checks token renewal from start to end against the test server, sharing the saved preferences
 * with the app: the username and password must be written before renovar runs, and the token it
 * obtains is read back from accessToken afterwards. renovar drives AccessTokenUtilities and
 * returns what its observer receives. pedirMensagens sets the token RestClient sends, requests
 * member 1001's notifications and always turns the reply or the failure into a JSONObject.
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * RenovarTokenTest the token renewal every screen relies on: a call with an expired token is refused with a
 * top-level status outside 200–299, AccessTokenUtilities gets a new token with the saved credentials
 * (generateTokenByClient) and the repeated call goes through; wrong saved credentials give 0 (logout).
 */
public class RenovarTokenTest extends ContaTestBase {

    @Test
    public void tokenExpiradoERecusadoERenovado() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs().edit().putString("username", "joana").putString("password", "joana123").commit();

        // No token is saved yet, so this first renewal gets one from the stored credentials alone.
        assertEquals(1, renovar(activity));
        String primeiro = prefs().getString("accessToken", "");
        assertEquals(1, pedirMensagens(primeiro).getInt("successGetAllNotificationsOfClient"));

        server.expirarTokens();
        // The refusal is read from the reply body's status key, so the server answered through
        // onSuccess; a transport failure would produce only the falhou key, and getInt("status")
        // would throw.
        assertEquals(401, pedirMensagens(primeiro).getInt("status"));

        assertEquals(1, renovar(activity));
        String novo = prefs().getString("accessToken", "");
        // A different value proves the renewal replaced the token instead of keeping the expired
        // one.
        assertNotEquals(primeiro, novo);
        JSONObject mensagens = pedirMensagens(novo);
        assertEquals(2, mensagens.getJSONArray("getAllNotificationsOfClient").length());
    }

    @Test
    public void credenciaisGuardadasErradasNaoRenovam() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored password does not match the server's, and "velho" lets the test check that
        // the stored token survives a failed renewal.
        prefs().edit().putString("username", "joana").putString("password", "mudou").putString("accessToken", "velho").commit();

        assertEquals(0, renovar(activity));
        assertEquals("velho", prefs().getString("accessToken", ""));
    }

    /** renovar runs the app's token renewal and gives what it tells its observers (1 new token, 0 failed). */
    private static int renovar(Activity activity) throws InterruptedException {
        // A one-element array lets the lambda write the result, since lambdas capture only
        // effectively final locals; null means the observer has not answered yet.
        Integer[] resultado = new Integer[1];
        // The observer is registered before generateAccessToken starts, so an early answer still
        // lands in resultado.
        AccessTokenUtilities.getInstance().registerObserver(res -> resultado[0] = res);
        AccessTokenUtilities.getInstance().generateAccessToken(activity, activity, null);
        esperar(() -> resultado[0] != null);
        return resultado[0];
    }

    private static JSONObject pedirMensagens(String token) throws Exception {
        String[] resposta = new String[1];
        RequestParams params = new RequestParams();
        params.put("fk_numSocio", "1001");
        // RestClient.currentToken is static, so each request here replaces the token for every
        // later caller until it is set again.
        RestClient.currentToken = token;
        RestClient.get("apiUsers.php?method=getAllNotificationsOfClient", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                resposta[0] = new String(response, StandardCharsets.UTF_8);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                // Failures are wrapped as {"falhou": status}, so the caller always gets JSON and
                // the wait below always ends.
                resposta[0] = "{\"falhou\":" + statusCode + "}";
            }
        });
        esperar(() -> resposta[0] != null);
        return new JSONObject(resposta[0]);
    }
}
