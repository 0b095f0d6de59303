/*
 * Checks form validation and reply parsing on the connected receiver's tabs. A refusal is detected
 * by its toast plus the receiver's last body still being the SOSVER query from connecting. Reply
 * tests preload replies with guardar, then compare spinner positions, field text and toasts after
 * a Get button. They cover replies shorter than expected and how the RTKITE mode numbering depends
 * on firmware version and model.
 */
package com.ixsadex.smartosconfig;

import static com.ixsadex.smartosconfig.Conexion.conectada;
import static com.ixsadex.smartosconfig.Conexion.elegido;
import static com.ixsadex.smartosconfig.Conexion.elegir;
import static com.ixsadex.smartosconfig.Conexion.escribir;
import static com.ixsadex.smartosconfig.Conexion.pulsar;
import static com.ixsadex.smartosconfig.Conexion.tab;
import static com.ixsadex.smartosconfig.Conexion.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfcommDevice.class)
public class ReceiverRulesTest {
	private final ReceiverStandIn receptor = new ReceiverStandIn("SMARTOS 1.2.0", "SKR0V00001");

	/**
	 * The expected toast must show and nothing may be sent: the last body the receiver got is
	 * still SOSVER,0 from connecting.
	 */
	private void rechazado(String aviso) {
		assertEquals(aviso, ShadowToast.getTextOfLatestToast());
		assertEquals("SOSVER,0", Conexion.recibidos(receptor, 1));
	}

	@Test
	public void badInputIsRefusedAndNothingIsSent() {
		PrincipalActivity activity = conectada(receptor);
		View v = tab(activity, 1);
		// A letter O in place of a zero makes the degree field fail to parse.
		escribir(v, R.id.editText_Lat_Degree, "4O");
		pulsar(v, R.id.button_SetReceiverParam);
		rechazado("Review data ");

		v = tab(activity, 2);
		// An address alone is refused; the rest of the auto-caster form stays as the tab opened.
		escribir(v, R.id.editText_AutoCasterIP, "ac.example.net");
		pulsar(v, R.id.button_SetAutoCasterParam);
		rechazado("Review data on auto-caster settings");

		v = tab(activity, 5);
		// Set on the PPS form as it opened is refused.
		pulsar(v, R.id.button_SetPPSname);
		rechazado("Review data");

		v = tab(activity, 8);
		elegir(v, R.id.spinner_UHF_Type, 1);
		elegir(v, R.id.spinner_UHF_Band, 6);
		escribir(v, R.id.editText_UHF_Channel, "470.1");
		pulsar(v, R.id.button_Set_RTKITE_UHF);
		// UHF type position 1 with band position 6 does not accept 470.1 as channel.
		rechazado("UHF Frequency out of range");

		v = tab(activity, 6);
		escribir(v, R.id.editText_1PPS_Output_Width, "");
		pulsar(v, R.id.button_SetRTKiteParams);
		rechazado("Review data");
		elegir(v, R.id.spinner_1PPS_Output_Period, 4);
		escribir(v, R.id.editText_1PPS_Output_Width, "251");
		pulsar(v, R.id.button_SetRTKiteParams);
		// With period position 4, half the period is 250, so 251 is refused.
		rechazado("1PPS: Width cannot be greater than half period");
		escribir(v, R.id.editText_1PPS_Output_Width, "250");
		pulsar(v, R.id.button_SetRTKiteParams);
		// The accepted command ends with the period position, the width and two zeros.
		assertTrue(Conexion.recibidos(receptor, 1).endsWith(",4,250,0,0"));
	}

	@Test
	public void mobileSendsMccMcnOnlyWhenBothAreFilled() {
		View v = tab(conectada(receptor), 3);
		escribir(v, R.id.editText_AutoCaster_APNName, "apn.test");
		escribir(v, R.id.editText_MCC, "214");
		pulsar(v, R.id.button_SetMobileParam);
		// With MCC filled and MNC empty, both are sent empty after the APN.
		assertEquals("GPAPN,1,apn.test,,", Conexion.recibidos(receptor, 1));
	}

	@Test
	public void rtkiteModeNumberingFollowsTheFirmwareVersion() {
		ReceiverStandIn antiguo = new ReceiverStandIn("SMARTOS 1.1.3", "SKR0V00002");
		antiguo.guardar("SRTKMOD", "9", "0", "1", "1");
		View v = tab(conectada(antiguo), 6);
		pulsar(v, R.id.button_GetRTKiteParams);
		assertEquals(0, elegido(v, R.id.spinner_ReceiverMode));
		assertEquals(1, elegido(v, R.id.spinner_IMU_Type));
		// The same SRTKMOD reply reads as spinner position 0, "Base 1", from 1.1.3 firmware, but
		// as position 6, "Mode 7", from 1.2.0.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Type: Base 1\n"));

		receptor.guardar("SRTKMOD", "9", "0", "1", "1");
		v = tab(conectada(receptor), 6);
		pulsar(v, R.id.button_GetRTKiteParams);
		assertEquals(6, elegido(v, R.id.spinner_ReceiverMode));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Type: Mode 7\n"));

		ReceiverStandIn smartk = new ReceiverStandIn("SMARTOS 1.2.0", "SKR0D00003");
		smartk.guardar("SRTKMOD", "8", "0");
		v = tab(conectada(smartk), 6);
		elegir(v, R.id.spinner_ReceiverMode, 3);
		pulsar(v, R.id.button_GetRTKiteParams);
		// A SMARTK serial with a shorter reply also lands on position 6, replacing the position 3
		// picked by hand, so the mode comes from the reply.
		assertEquals(6, elegido(v, R.id.spinner_ReceiverMode));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Type: Mode 7\n"));
	}

	@Test
	public void rtkiteFieldsMissingFromTheReplyKeepTheirDefaults() {
		// 13 parts: the 1PPS period is the last field, the width is missing
		receptor.guardar("SRTKMOD", "11", "0", "1", "1", "1", "1", "0", "0", "1", "6");
		View v = tab(conectada(receptor), 6);
		pulsar(v, R.id.button_GetRTKiteParams);
		// The width keeps its default text "1".
		assertEquals("1", texto(v, R.id.editText_1PPS_Output_Width));
		// 8 parts: dynamics is the last field, the extra log is missing
		receptor.guardar("SRTKMOD", "11", "0", "1", "0", "2");
		pulsar(v, R.id.button_GetRTKiteParams);
		assertEquals(0, elegido(v, R.id.spinner_ExtraLog));
		// The extra-log spinner keeps position 0, while fields before it, such as the IMU type at
		// position 1, are still read from the shorter reply.
		assertEquals(1, elegido(v, R.id.spinner_IMU_Type));
	}

	@Test
	public void shortRepliesLeaveEachFormAsItWas() {
		// Each of these commands gets a reply with no fields after its name.
		for (String comando : new String[]{"GPURL", "GPIMEI", "GPAPN", "CORURL", "CORUSR", "CORSTR", "CORERR", "PPSFLN",
				"SRTKMOD", "GPUHF"})
			receptor.guardar(comando);
		PrincipalActivity activity = conectada(receptor);
		// Each row holds a tab index, a Get button and a field that Get would fill; the field must
		// read the same before and after the click.
		int[][] pestanasBotonesCampos = {{2, R.id.button_GetAutoCasterParam, R.id.editText_AutoCasterIP},
				{3, R.id.button_GetMobileParam, R.id.editText_AutoCaster_APNName},
				{3, R.id.button_GetMobileIMEI, R.id.editText_MobileIMEI},
				{4, R.id.button_CORS_GetCORS, R.id.editText_BroadcasterIP},
				{4, R.id.button_CORS_GetLastError, R.id.editText_Broadcaster_Port},
				{5, R.id.button_GetPPSname, R.id.editText_PPSname},
				{6, R.id.button_GetRTKiteParams, R.id.editText_1PPS_Output_Width},
				{8, R.id.button_Get_RTKITE_UHF, R.id.editText_UHF_Channel}};
		for (int[] p : pestanasBotonesCampos) {
			View v = tab(activity, p[0]);
			String antes = texto(v, p[2]);
			pulsar(v, p[1]);
			assertEquals(antes, texto(v, p[2]));
		}
	}

	@Test
	public void uhfAirBaudAndTypeNumbering() {
		View v = tab(conectada(receptor), 8);
		elegir(v, R.id.spinner_UHF_Type, 1);
		elegir(v, R.id.spinner_UHF_Protocol, 2);
		pulsar(v, R.id.button_Set_RTKITE_UHF);
		// Type position 1 and protocol position 2 give this command with the other values at 0.
		assertEquals("GPUHF,1,2,0,0,2,4", Conexion.recibidos(receptor, 1));
		elegir(v, R.id.spinner_UHF_Protocol, 0);
		pulsar(v, R.id.button_Get_RTKITE_UHF);
		// Get reads protocol position 2 back after Set, and the toast reports an air baud rate of
		// 19200.
		assertEquals(2, elegido(v, R.id.spinner_UHF_Protocol));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("UHF Air Baudrate: 19200"));

		receptor.guardar("GPUHF", "0", "0", "0", "0", "2", "");
		pulsar(v, R.id.button_Get_RTKITE_UHF);
		assertEquals(0, elegido(v, R.id.spinner_UHF_Type));
		// A reply with type 0 selects type position 0, and the toast shows no model.
		assertEquals("UHF Model: None", ShadowToast.getTextOfLatestToast());
	}
}
