/*
 * Shows nearby peers in a dialog and reports the one the user taps. setPeers copies the given
 * devices into the peers list and refills the list adapter with one "name (address)" row per Wi-Fi
 * Direct or Bluetooth device, in the same order. onItemClick uses the tapped row's index to look
 * up the Device in peers, passes it to the registered IDeviceSelectedListener, and closes the
 * dialog. The adapter is created in onCreateView, so setPeers can only be called once the view
 * exists.
 */
package com.hs.sdk.d2dmp.protocols.impl.wifidirect;

import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.com.hs.sdk.d2dmp.R;
import com.hs.sdk.d2dmp.protocols.channel.common.Device;
import com.hs.sdk.d2dmp.protocols.impl.bluetooth.HBluetoothDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeviceListFragment extends DialogFragment  implements AdapterView.OnItemClickListener{
	
	
	private TextView mStatusText;
	private ListView mParticipantsTable;
	private ArrayAdapter<String> mParticipantsTableAdapter;
	/**
	 * Holds the Device objects in the order their rows were added, so a row index maps back to a
	 * Device.
	 */
	private List<Device> peers=new ArrayList<Device>();
	private IDeviceSelectedListener deviceSelectionListener;
	
	public IDeviceSelectedListener getDeviceSelectionListener() {
		return deviceSelectionListener;
	}

	public void setDeviceSelectionListener(
			IDeviceSelectedListener deviceSelectionListener) {
		this.deviceSelectionListener = deviceSelectionListener;
	}
	
	/**
	 * Callback for the chosen peer; it fires only if one is set, and the dialog closes right
	 * after.
	 */
	public interface IDeviceSelectedListener{
		void onDeviceSelected(Device d);
	}
	
	/**
	 * Replaces the whole list rather than merging, so devices missing from a new scan disappear.
	 * Other Device types are stored in peers but get no row.
	 */
	public void setPeers(Collection<? extends Device> peerList){
		
		this.peers.clear();
		this.peers.addAll(peerList);
		
		// Needs the adapter from onCreateView; the activity only calls this while the dialog is
		// visible.
		this.mParticipantsTableAdapter.clear();
		
		for (Device d:this.peers) {
			if (d instanceof HWifiDirectDevice) {
				WifiP2pDevice wifidevice=((HWifiDirectDevice)d).getWrappedDevice();
				this.mParticipantsTableAdapter.add(wifidevice.deviceName + " ("+wifidevice.deviceAddress+")");
				Log.d("TAG", "Device found:"+wifidevice.deviceName);
			
			} else if (d instanceof HBluetoothDevice){
				BluetoothDevice btdevice=((HBluetoothDevice)d).getWrappedDevice();
				this.mParticipantsTableAdapter.add(btdevice.getName() + " ("+btdevice.getAddress()+")");
			}
		}
		
	}
	
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) 
	{
		View view=inflater.inflate(R.layout.activity_gameroom_wifidirect_dlist, container, false);
		
		//Initialize UI fields
		mStatusText = (TextView)view.findViewById(R.id.status);
		mParticipantsTable = (ListView) view.findViewById(R.id.table_participants);
	
		
		mParticipantsTableAdapter=new ArrayAdapter<String>(this.getActivity(), R.layout.list_item);
		mParticipantsTable.setAdapter(mParticipantsTableAdapter);
		mParticipantsTable.setOnItemClickListener(this);
		
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int index,
			long l) {
		// With no listener set, a tap does nothing and the dialog stays open.
		if (deviceSelectionListener !=null) {
			deviceSelectionListener.onDeviceSelected(peers.get(index));
			dismiss();
		}
	}
}
