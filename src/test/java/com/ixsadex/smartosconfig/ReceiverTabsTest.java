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
public class ReceiverTabsTest {
	private final ReceiverStandIn receptor = new ReceiverStandIn("SMARTOS 1.2.0", "SKR0V00001");

	private String ultimo() {
		return Conexion.recibidos(receptor, 1);
	}

	@Test
	public void baseTabSendsPositionAutoBaseFormatAndAntennaHeight() {
		View v = tab(conectada(receptor), 1);
		assertEquals(1, elegido(v, R.id.spinner_ReceiverModel));
		assertTrue(v.findViewById(R.id.button_SetReceiverParam).isEnabled());
		escribir(v, R.id.editText_Lat_Degree, "40");
		escribir(v, R.id.editText_Lat_Min, "30");
		escribir(v, R.id.editText_Lat_Sec, "36");
		escribir(v, R.id.editText_Long_Degree, "3");
		escribir(v, R.id.editText_Long_Min, "42");
		elegir(v, R.id.spinner_Long_NorthSouth, 1);
		escribir(v, R.id.editText_Height, "650.5");
		pulsar(v, R.id.button_SetReceiverParam);
		// 40°30'36" is 40 + 30/60 + 36/3600 = 40.51; 3°42' is 3.7, made negative by position 1 of
		// the hemisphere spinner; each value carries twelve decimals.
		assertEquals("GPWKP,40.510000000000,-3.700000000000,650.500000000000", ultimo());
		pulsar(v, R.id.button_SetAutoBase);
		// Auto base is the same command with all three fields empty.
		assertEquals("GPWKP,,,", ultimo());
		elegir(v, R.id.spinner_BaseFormat, 2);
		pulsar(v, R.id.button_SetBaseFormat);
		assertEquals("GPDDF,2", ultimo());
		elegir(v, R.id.spinner_HeightType, 1);
		pulsar(v, R.id.button_Set_Antenna_Height);
		assertEquals("GPZOF,1", ultimo());
	}

	@Test
	public void autoCasterSetThenGet() {
		View v = tab(conectada(receptor), 2);
		escribir(v, R.id.editText_AutoCasterIP, "ac.example.net");
		escribir(v, R.id.editText_AutoCaster_IncomingPort, "2201");
		escribir(v, R.id.editText_AutoCaster_OutgoingPort, "2202");
		pulsar(v, R.id.button_SetAutoCasterParam);
		// Clearing the fields first means the asserted texts must come from the get reply.
		escribir(v, R.id.editText_AutoCasterIP, "");
		escribir(v, R.id.editText_AutoCaster_IncomingPort, "");
		escribir(v, R.id.editText_AutoCaster_OutgoingPort, "");
		pulsar(v, R.id.button_GetAutoCasterParam);
		assertEquals("ac.example.net", texto(v, R.id.editText_AutoCasterIP));
		assertEquals("2201", texto(v, R.id.editText_AutoCaster_IncomingPort));
		assertEquals("2202", texto(v, R.id.editText_AutoCaster_OutgoingPort));
	}

	@Test
	public void mobileSetThenGetAndImei() {
		View v = tab(conectada(receptor), 3);
		escribir(v, R.id.editText_AutoCaster_APNName, "apn.test");
		escribir(v, R.id.editText_AutoCaster_APNUser, "usr");
		escribir(v, R.id.editText_AutoCaster_APNPassword, "pwd");
		escribir(v, R.id.editText_MCC, "214");
		escribir(v, R.id.editText_MCN, "7");
		pulsar(v, R.id.button_SetMobileParam);
		// MCC and MCN are joined into one field, with the MCN padded to two digits: 214 and 7 give
		// 21407, and the get splits it back into 214 and 07.
		assertEquals("GPAPN,1,apn.test,usr,pwd,21407", ultimo());
		escribir(v, R.id.editText_AutoCaster_APNName, "");
		escribir(v, R.id.editText_MCC, "");
		pulsar(v, R.id.button_GetMobileParam);
		assertEquals("apn.test", texto(v, R.id.editText_AutoCaster_APNName));
		assertEquals("usr", texto(v, R.id.editText_AutoCaster_APNUser));
		assertEquals("pwd", texto(v, R.id.editText_AutoCaster_APNPassword));
		assertEquals("214", texto(v, R.id.editText_MCC));
		assertEquals("07", texto(v, R.id.editText_MCN));
		pulsar(v, R.id.button_GetMobileIMEI);
		assertEquals("356938035643809", texto(v, R.id.editText_MobileIMEI));
		assertEquals("IMEI: 356938035643809\n", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ppsSetThenGet() {
		View v = tab(conectada(receptor), 5);
		escribir(v, R.id.editText_PPSname, "LOG1");
		elegir(v, R.id.spinner_RAW_Interval, 2);
		elegir(v, R.id.spinner_RAW_File_Interval, 1);
		elegir(v, R.id.spinner_RAW_Elev_Mask, 3);
		pulsar(v, R.id.button_SetPPSname);
		// A fixed 0 sits between the file interval and the elevation mask.
		assertEquals("PPSFLN,1,LOG1,2,1,0,3", ultimo());
		escribir(v, R.id.editText_PPSname, "");
		elegir(v, R.id.spinner_RAW_Interval, 0);
		pulsar(v, R.id.button_GetPPSname);
		assertEquals("LOG1", texto(v, R.id.editText_PPSname));
		assertEquals(2, elegido(v, R.id.spinner_RAW_Interval));
		assertEquals(1, elegido(v, R.id.spinner_RAW_File_Interval));
		assertEquals(3, elegido(v, R.id.spinner_RAW_Elev_Mask));
		// The toast turns positions into units: interval position 2 reads 15 s, file frequency
		// position 1 reads 2 h, and elevation mask position 3 reads 15°.
		assertEquals("RAW File: LOG1\nRAW Interval: 15 s\nRAW File Frequency: 2 h\nElevation Mask: 15°",
				ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Order matters: index i pairs with valores[i] in the test below.
	 */
	private static final int[] RTKITE_SPINNERS = {R.id.spinner_ReceiverMode, R.id.spinner_OutputMode,
			R.id.spinner_BT_On_Session, R.id.spinner_IMU_Type, R.id.spinner_Dynamics_Mode, R.id.spinner_ExtraLog,
			R.id.spinner_BaseType, R.id.spinner_AutoArmado, R.id.spinner_1PPS_Output_Polarity,
			R.id.spinner_1PPS_Output_Period, R.id.spinner_Menu_Interface, R.id.spinner_Event_Polarity};

	@Test
	public void rtkiteSetThenGetAndFactoryReset() {
		View v = tab(conectada(receptor), 6);
		int[] valores = {1, 3, 1, 1, 2, 1, 0, 1, 1, 6, 1, 2};
		for (int i = 0; i < valores.length; i++)
			elegir(v, RTKITE_SPINNERS[i], valores[i]);
		escribir(v, R.id.editText_1PPS_Output_Width, "900");
		pulsar(v, R.id.button_SetRTKiteParams);
		assertEquals("SRTKMOD,1,1,255,1,1,2,1,0,1,2,1,6,900,1,2", ultimo());
		// Spinners go to 0 and the width to 1, so the get must restore every value.
		for (int id : RTKITE_SPINNERS)
			elegir(v, id, 0);
		escribir(v, R.id.editText_1PPS_Output_Width, "1");
		pulsar(v, R.id.button_GetRTKiteParams);
		for (int i = 0; i < valores.length; i++)
			assertEquals(valores[i], elegido(v, RTKITE_SPINNERS[i]));
		assertEquals("900", texto(v, R.id.editText_1PPS_Output_Width));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Type: Base 2\nOutput: Output 3\nBase Type: Fixed"));
		pulsar(v, R.id.button_RTKiteFReset);
		assertEquals("SRTKRST,1", ultimo());
	}

	@Test
	public void rtkiteUhfSetThenGetWithChannelAndCustomFrequency() {
		View v = tab(conectada(receptor), 8);
		elegir(v, R.id.spinner_UHF_Type, 1);
		elegir(v, R.id.spinner_UHF_Band, 2);
		elegir(v, R.id.spinner_UHF_Channel, 3);
		elegir(v, R.id.spinner_UHF_Protocol, 3);
		elegir(v, R.id.spinner_UHF_Air_Baud, 4);
		pulsar(v, R.id.button_Set_RTKITE_UHF);
		// Five fields follow the flag: type, band, channel, protocol and air baud; type position 1
		// goes out as 2.
		assertEquals("GPUHF,1,2,2,3,3,4", ultimo());
		elegir(v, R.id.spinner_UHF_Type, 0);
		elegir(v, R.id.spinner_UHF_Band, 0);
		elegir(v, R.id.spinner_UHF_Protocol, 0);
		pulsar(v, R.id.button_Get_RTKITE_UHF);
		assertEquals(1, elegido(v, R.id.spinner_UHF_Type));
		assertEquals(2, elegido(v, R.id.spinner_UHF_Band));
		assertEquals(3, elegido(v, R.id.spinner_UHF_Channel));
		assertEquals(3, elegido(v, R.id.spinner_UHF_Protocol));
		assertEquals(4, elegido(v, R.id.spinner_UHF_Air_Baud));

		// Band position 6 selects a custom frequency taken from the channel text field.
		elegir(v, R.id.spinner_UHF_Band, 6);
		elegir(v, R.id.spinner_UHF_Protocol, 0);
		elegir(v, R.id.spinner_UHF_Air_Baud, 1);
		escribir(v, R.id.editText_UHF_Channel, "433.5");
		pulsar(v, R.id.button_Set_RTKITE_UHF);
		assertEquals("SRTKUHF,1,433.5000 GPUHF,1,2,255,0,0,2", Conexion.recibidos(receptor, 2));
		escribir(v, R.id.editText_UHF_Channel, "");
		pulsar(v, R.id.button_Get_RTKITE_UHF);
		assertEquals(6, elegido(v, R.id.spinner_UHF_Band));
		assertEquals("433.5000", texto(v, R.id.editText_UHF_Channel));
		assertEquals(1, elegido(v, R.id.spinner_UHF_Air_Baud));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("UHF Channel: 433.5000 MHz\nUHF Protocol: Protocol 0\nUHF Air Baudrate: 9600"));
	}
}
