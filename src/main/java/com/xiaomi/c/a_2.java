/*
 * Follows one channel binding attempt and turns its outcome into a stats packet. a() registers
 * this object as a listener and stores the connection returned by the service. The listener
 * callback records only the first change away from binding, then submits a job to the service. c()
 * calls the callback's b(this) and, if an outcome was recorded, fills in the packet and queues it
 * through the e singleton.
 */
package com.xiaomi.c;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.w;

class a_2 implements w.b.a_2 {
    private w.b b;
    private w.c d;
    private boolean f = false;
    private XMPushService a;
    private com.xiaomi.smack.a_2 c_3;
    private int e_3;

    a_2(XMPushService service, w.b callback) {
        this.a = service;
        this.d = w.c.binding;
        this.b = callback;
    }

    private void b() {
        this.b.b(this);
    }

    final void c() {
        this.b();
        // Reason 11 produces no packet.
        if (this.f && this.e_3 != 11) {
            com.xiaomi.push.thrift.b packet = e.a().f();
            switch (this.d) {
                case unbind:
                    if (this.e_3 == 17) {
                        packet.b_10 = com.xiaomi.push.thrift.a_2.BIND_TCP_READ_TIMEOUT.a();
                    } else if (this.e_3 == 21) {
                        packet.b_10 = com.xiaomi.push.thrift.a_2.BIND_TIMEOUT.a();
                    } else {
                        try {
                            // Other unbind reasons are mapped through c.c; a NullPointerException
                            // there drops the packet.
                            c.a_2 msg = c.c(e.b().a());
                            packet.b_10 = msg.a.a();
                            packet.c(msg.b);
                        } catch (NullPointerException ex) {
                            packet = null;
                        }
                    }
                    break;
                case binded:
                    packet.b_10 = com.xiaomi.push.thrift.a_2.BIND_SUCCESS.a();
            }


            if (packet != null) {
                packet.b(this.c_3.c());
                packet.d(this.b.b);

                packet.c_3 = 1;

                try {
                    // The parsed value is narrowed to a byte, so "300" becomes 44; text that is
                    // not a number leaves the field unset.
                    packet.a((byte) Integer.parseInt(this.b.h));
                } catch (NumberFormatException ex) {
                }
                e.a().a(packet);
            }
        }
    }

    void a() {
        this.b.a(this);
        this.c_3 = this.a.g();
    }

    @Override
    public void a(w.c from, w.c to, int reason) {
        if (!this.f && from == w.c.binding) {
            this.d = to;
            this.e_3 = reason;
            this.f = true;
        }

        this.a.a(new b(this, 4));
    }
}
