/*
 * Holds the magnifier screen's settings as plain ints and moves them in and out of a binary
 * stream. The constructor applies reset_to_default, init_from copies another instance field by
 * field, and save and load write and read a leading 1 followed by the six fields in one fixed
 * order.
 */
package torverel.spycameradetect.hiddencamera.detector.magnifier;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MagOption {

	public int m_run_count;

	public int m_do_not_show_again;
	public int m_view_rotate;
    public int m_turn_on_flash;
	public int m_view_filter_mode;
	public int m_view_zoom;

	public MagOption() {
		reset_to_default();
	}

	public void init_from(MagOption another) {
		m_run_count = another.m_run_count;
		m_do_not_show_again = another.m_do_not_show_again;
		m_view_rotate = another.m_view_rotate;
		m_turn_on_flash = another.m_turn_on_flash;
		m_view_filter_mode = another.m_view_filter_mode;
		m_view_zoom = another.m_view_zoom;
	}
	public void load(DataInputStream dis) {
		try {
			// The leading int that save writes is read and discarded here, so the six field reads
			// must stay in the same order as the writes in save.
			int version = dis.readInt();
			m_run_count = dis.readInt();
			m_do_not_show_again = dis.readInt();
			m_view_rotate = dis.readInt();
			m_turn_on_flash = dis.readInt();
			m_view_filter_mode = dis.readInt();
			m_view_zoom = dis.readInt();
		} catch (IOException ex) {
			Log.d("abcd","MagOption load exception : " + ex.getMessage());
		}
	}
	public void reset_to_default() {
		m_run_count = 0;
		m_do_not_show_again = 0;
		m_view_rotate = 90;
		m_turn_on_flash = 0;
		m_view_filter_mode = 0;
		m_view_zoom = 24;
	}
	public void save(DataOutputStream dos) {
		try {
			// The 1 comes first so that load, which reads and skips one int, lines up with the
			// fields.
			dos.writeInt(1);
			dos.writeInt(m_run_count);
			dos.writeInt(m_do_not_show_again);
			dos.writeInt(m_view_rotate);
			dos.writeInt(m_turn_on_flash);
			dos.writeInt(m_view_filter_mode);
			dos.writeInt(m_view_zoom);
		} catch (IOException ex) {
			Log.d("abcd","MagOption save exception : " + ex.getMessage());
		}
	}
}
