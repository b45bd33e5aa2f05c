/*
 * Feeds recorded PCM files to speech recognition and checks the result the engine receives for
 * each. It then checks location-provider status, the nearby-player upload and search, and the
 * place lookup. Recognition reads name.pcm from the audio directory, so record must write the file
 * first. recognize clears the call list, so the first call returned is that file's result.
 * Positions and places come from system properties the test sets, and the other player from an
 * entry uploaded through NearbySearch.
 */
package com.dorrolin.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.nearby.NearbySearch;
import com.amap.api.services.nearby.UploadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;

import standin.EngineStandIn;

/** G13 speech recognition of a recorded file, G14 location, nearby players and places. */
public class SpeechLocationTest extends ServicesTestCase {

	/** Writes seconds of 8000 Hz 16-bit PCM, a 440 Hz tone of the given amplitude, as name.pcm. */
	private static void record(String name, double seconds, int amplitude) throws Exception {
		// Two bytes per 8000 Hz sample: 1.5 s gives 12000 samples and 24000 bytes, and 0 s gives
		// an empty file.
		byte[] pcm = new byte[(int) (seconds * 8000) * 2];
		for (int i = 0; i < pcm.length / 2; i++) {
			// Amplitude 0 yields all-zero samples, which is the silent case; amplitudes beyond
			// 32767 would wrap in the short cast.
			short sample = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 8000));
			// Low byte first: the samples are stored little-endian.
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		// The directory may not exist yet; without it, opening the output stream would fail.
		new File(IFlyTekManager.audioFileDirectory).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(IFlyTekManager.audioFileDirectory, name + ".pcm"));
		out.write(pcm);
		out.close();
	}

	private static String recognize(String name) throws Exception {
		EngineStandIn.calls.clear();
		IFlyTekManager.startVoiceRecognize(name);
		return awaitCalls(1).get(0);
	}

	@Test
	public void recordedSpeechIsRecognized() throws Exception {
		IFlyTekManager.initIFlyTek();
		record("voice1", 1.5, 8000);
		// The expected string holds code 0, the duration, and the file name.
		assertEquals("onRecognizeResult 0 (1.5 s) voice1", recognize("voice1"));
	}

	@Test
	public void missingEmptyOrSilentRecordingGivesItsErrorCode() throws Exception {
		IFlyTekManager.initIFlyTek();
		// A missing file and an empty one both give -2 with no duration, while one second of
		// silence gives -1.
		assertEquals("onRecognizeResult -2  nofile", recognize("nofile"));
		record("empty", 0, 0);
		assertEquals("onRecognizeResult -2  empty", recognize("empty"));
		record("silence", 1, 0);
		assertEquals("onRecognizeResult -1  silence", recognize("silence"));
	}

	@Test
	public void locationNearbyPlayersAndPlacesReachTheEngine() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// Both providers off gives false; the network provider alone is enough for true.
		assertFalse(GameApp.IsLocationEnabled());
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertTrue(GameApp.IsLocationEnabled());

		// No position to be had: nothing reaches the engine, and a later request locates again.
		System.clearProperty("amap.location");
		GameApp.FindPOIS();
		shadowOf(Looper.getMainLooper()).idle();
		// With no position, nothing reaches the engine, not even an empty place list.
		assertTrue(EngineStandIn.calls.isEmpty());

		System.setProperty("amap.location", "31.2304,121.4737,上海市,上海市,黄浦区");
		System.setProperty("amap.pois", "B001|人民广场|上海市|上海市|人民大道120号|31.2317|121.4726;"
				+ "B002|外滩|上海市|上海市|中山东一路|31.2400|121.4900;B003|天安门|北京市|北京市|东长安街|39.9087|116.3975");
		UploadInfo other = new UploadInfo();
		other.setUserID("u2");
		other.setPoint(new LatLonPoint(31.2330, 121.4760));
		// A second player, u2, is uploaded at a point near the location set above, so the search
		// has someone else to find.
		NearbySearch.getInstance(app).uploadNearbyInfoAsyn(other);
		GameApp.UploadNearByinfo("u1");
		GameApp.StartSearch(3000);
		GameApp.FindPOIS();
		// Distances are in metres from 31.2304,121.4737. u2 is about 289 m north and 219 m east,
		// giving 362, and u1 sits at 0. Place fields come back reordered as name, the two city
		// fields, address, id, then distance. The Beijing place is left out.
		assertEquals(Arrays.asList("OnNearByUser mylocation@上海市@黄浦区", "OnNearByUser u1,0@u2,362@",
				"OnNearByResult 人民广场#_#上海市#_#上海市#_#人民大道120号#_#B001#_#178@外滩#_#上海市#_#上海市#_#中山东一路#_#B002#_#1883@"),
				awaitCalls(3));
	}
}
