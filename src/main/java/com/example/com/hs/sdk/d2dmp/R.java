package com.example.com.hs.sdk.d2dmp;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f060000;
        public static int activity_vertical_margin=0x7f060001;
    }
    public static final class drawable {
        public static int board=0x7f020000;
        public static int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static int btnNext=0x7f080005;
        public static int button1=0x7f080006;
        public static int hostButton=0x7f080008;
        public static int ipaddress=0x7f08000d;
        public static int joinButton=0x7f080009;
        public static int list_item=0x7f08000f;
        public static int playerid=0x7f080007;
        public static int portnumber=0x7f08000e;
        public static int radioBluetooth=0x7f080004;
        public static int radioIpAndPort=0x7f080002;
        public static int radioProtocol=0x7f080001;
        public static int radioWifiDirect=0x7f080003;
        public static int startGame=0x7f08000c;
        public static int status=0x7f08000a;
        public static int table_participants=0x7f08000b;
        public static int textView1=0x7f080000;
    }
    public static final class layout {
        public static int activity_choose_protocol=0x7f030000;
        public static int activity_game_room=0x7f030001;
        public static int activity_gameroom_bluetooth=0x7f030002;
        public static int activity_gameroom_sockets=0x7f030003;
        public static int activity_gameroom_wifidirect=0x7f030004;
        public static int activity_gameroom_wifidirect_dlist=0x7f030005;
        public static int list_item=0x7f030006;
    }
    public static final class menu {
        public static int main=0x7f070000;
    }
    public static final class string {
        public static int action_settings=0x7f040001;
        public static int app_name=0x7f040000;
        public static int discovered_peers=0x7f040016;
        public static int enter_ip_address=0x7f040013;
        public static int hello_world=0x7f040002;
        public static int host=0x7f040003;
        public static int host_a_new_game=0x7f040005;
        public static int how_do_you_want_to_connect_=0x7f04000b;
        public static int join=0x7f040004;
        public static int next=0x7f04000f;
        public static int participants=0x7f04000a;
        public static int play_multiplayer=0x7f040009;
        public static int player_id_max_8_chars_=0x7f040008;
        public static int port_number=0x7f040014;
        public static int protocol_bluetooth=0x7f040012;
        public static int protocol_sockets=0x7f040010;
        public static int protocol_wifi_direct=0x7f040011;
        public static int room_name_=0x7f040006;
        public static int start_game=0x7f040015;
        public static int unique_room_id_max_8_chars_=0x7f040007;
        public static int use_bluetooth=0x7f04000e;
        public static int use_ip_address_and_port=0x7f04000c;
        public static int use_wi_fi_direct=0x7f04000d;
    }
    public static final class style {
        public static int AppBaseTheme=0x7f050000;
        public static int AppTheme=0x7f050001;
    }
}
