/*
 * Holds channel statistics for upload, as one shared instance that the nested holder class creates
 * lazily. Events go into the stats store f through a(b), and a(int) turns collection on for a time
 * window that d() closes once it has passed. When e() finds collection on and items stored, it
 * builds an upload message by writing the newest items into a size-bounded buffer and removing the
 * items it keeps. a(XMPushService, ...) must run before e() or f(), since both read fields of the
 * d object it creates.
 */
package com.xiaomi.c;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.x;
import com.xiaomi.smack.d.h;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.thrift.protocol.l;

public class e {
    private String a;
    private d e_3;
    private int c_3;
    private long d_3;
    private boolean b = false;
    private com.xiaomi.a.a.f.a_2 f = com.xiaomi.a.a.f.a_2.a();

    public static e a() {
        return a_2.a;
    }

    private com.xiaomi.push.thrift.b a(com.xiaomi.a.a.f.a_2.a_3 stats) {
        com.xiaomi.push.thrift.b item = null;

        // An item whose first count is zero carries a ready-made packet in c; any other item
        // becomes a counter packet.
        if (stats.a == 0) {
            if (stats.c instanceof com.xiaomi.push.thrift.b) {
                item = (com.xiaomi.push.thrift.b) stats.c;
            }
        } else {
            item = this.f();
            item.a(com.xiaomi.push.thrift.a_2.CHANNEL_STATS_COUNTER.a());
            item.c(stats.a);
            item.c(stats.b);
        }

        return item;
    }

    static d b() {
        return a_2.a.e_3;
    }

    private com.xiaomi.push.thrift.c b(int maxSize) {
        List<com.xiaomi.push.thrift.b> statsToSend = new ArrayList<>();
        com.xiaomi.push.thrift.c upload = new com.xiaomi.push.thrift.c(this.a, statsToSend);

        if (!com.xiaomi.a.a.e.d.e(this.e_3.a)) {
            upload.a(x.d(this.e_3.a));
        }

        org.apache.thrift.transport.b transport = new org.apache.thrift.transport.b(maxSize);
        org.apache.thrift.protocol.f protocol = (new l.a_2()).a(transport);

        try {
            // The header is written first so that its size counts toward maxSize.
            upload.b(protocol);
        } catch (org.apache.thrift.f ignore) {
        }

        LinkedList<com.xiaomi.a.a.f.a_2.a_3> stats = this.f.c();

        try {
            // newest entries first, until the written size passes the limit
            while (stats.size() > 0) {
                com.xiaomi.a.a.f.a_2.a_3 stat = stats.getLast();
                com.xiaomi.push.thrift.b statPacket = this.a(stat);
                if (statPacket != null) {
                    statPacket.b(protocol);
                }

                // The item that pushed the size past maxSize was written but is neither added nor
                // removed, so it stays for the next upload.
                if (transport.s_() > maxSize) {
                    break;
                }

                if (statPacket != null) {
                    statsToSend.add(statPacket);
                }

                // Items that map to null are also removed, without being sent.
                stats.removeLast();
            }
        } catch (org.apache.thrift.f | NoSuchElementException ignore) {
        }

        com.xiaomi.a.a.c.c.a("stat approximate size = " + transport.s_());
        return upload;
    }

    private void g() {
        if (this.d_3 == 0L) {
            this.d_3 = System.currentTimeMillis();
        }

    }

    private void h() {
        if (this.b) {
            // With interval 30, for example, the window is 30000 ms; once 30 seconds have passed
            // since d_3, collection switches off and the start time is cleared.
            if (System.currentTimeMillis() - this.d_3 > (long) this.c_3) {
                this.b = false;
                this.d_3 = 0L;
            }
        }

    }

    public void a(int interval) {
        if (interval > 0) {
            this.b = true;
            interval *= 1000;
            // The cap of 604800000 ms is seven days.
            if (interval > 604800000) {
                interval = 604800000;
            }

            // The start time is set only when the interval changes and no window is running, so
            // repeating the same interval does not extend the window.
            if (this.c_3 != interval) {
                this.c_3 = interval;
                this.g();
            }

        }
    }

    public synchronized void a(XMPushService service, com.xiaomi.smack.l smackConn) {
        this.e_3 = new d(service);
        this.a = "";
        if (smackConn != null) {
            smackConn.a(this.e_3);
        }

        com.xiaomi.push.service.g.a().a(new f(this));
    }

    synchronized void a(com.xiaomi.push.thrift.b stats) {
        this.f.a(stats);
    }

    public boolean c() {
        return this.b;
    }

    boolean d() {
        this.h();
        return this.b && this.f.b() > 0;
    }

    synchronized com.xiaomi.push.thrift.c e() {
        return this.d() ? this.b(com.xiaomi.a.a.e.d.e(h.a()) ? 750 : 375) : null;
    }

    com.xiaomi.push.thrift.b f() {
        com.xiaomi.push.thrift.b item = new com.xiaomi.push.thrift.b();
        item.a(com.xiaomi.a.a.e.d.f(this.e_3.a));
        item.a = 0;
        item.c_3 = 1;
        // Timestamp in whole seconds.
        item.d((int) (System.currentTimeMillis() / 1000L));
        if (this.e_3.b != null) {
            item.e(this.e_3.b.e());
        }

        return item;
    }

    static class a_2 {
        static final e a = new e();
    }
}
