package app.player;

import b3.b1_2;
import b3.c1_2;
import b3.d0_2;
import b3.d1_2;
import b3.d_2;
import b3.n_2;
import b3.o0_2;
import b3.p0_2;
import b3.r1_2;
import b3.s1_2;
import b3.z0_2;

import com.gallero.tivivv.ExoPlay.MediaPlayer;

import e6.e_2;

import g5.s_2;

import java.util.List;

/**
 * Only P carries behaviour. Every other callback forwards its arguments unchanged to d1_2.
 */
public final class PlayerEventListener implements c1_2.d_2 {
    public final PlayerController holder;

    public PlayerEventListener(PlayerController holder) {
        this.holder = holder;
    }

    @Override
    public void P(z0_2 error) {
        e_2.g(error, "error");
        // The branch is chosen by error.f alone. Codes 3002 and 3003 go to the source switch
        // below. Codes 1002 and up go to the middle branches.
        int errorCode = error.f;
        if (errorCode < 1002) {
            // Reloads the current source and starts again.
            ((d0_2) this.holder.getExoPlayer()).x0(this.holder.getVideoSource());
            ((d0_2) this.holder.getExoPlayer()).c();
            this.holder.startPlayback();
        } else if (errorCode != 3002 && errorCode != 3003) {
            if (errorCode == 2000) {
                ((d0_2) this.holder.getExoPlayer()).c();
                ((d_2) this.holder.getExoPlayer()).a0(0L);
            } else {
                // Only codes above 2002 are counted. Codes from 1002 to 1999 and from 2001 to 2002
                // call c() again with no limit.
                if (errorCode > 2002) {
                    // Gives up after three retries.
                    if (this.holder.playbackState >= 3) {
                        return;
                    }
                    this.holder.playbackState = this.holder.playbackState + 1;
                }
                ((d0_2) this.holder.getExoPlayer()).c();
            }
        } else {
            // Retries the url with the next kind of media source.
            int sourceType = this.holder.sourceType;
            i4.q_2 it;
            if (sourceType == 2) {
                // sourceType is updated before the new source is built. The next error of this
                // kind then continues from the new type.
                this.holder.sourceType = 5;
                it = MediaPlayer.INSTANCE.progressiveMediaSource(this.holder.getUrl());
            } else if (sourceType == 4) {
                this.holder.sourceType = 2;
                it = MediaPlayer.INSTANCE.hlsMediaSource(this.holder.getUrl());
            } else if (sourceType == 5) {
                this.holder.sourceType = 6;
                it = MediaPlayer.INSTANCE.ssMediaSource(this.holder.getUrl());
            } else {
                return;
            }
            // The new source is stored on the holder first. x0 then reads it back through
            // getVideoSource, so the order matters.
            this.holder.setVideoSource(it);
            ((d0_2) this.holder.getExoPlayer()).x0(this.holder.getVideoSource());
            ((d0_2) this.holder.getExoPlayer()).c();
        }
    }
    @Override
    public void A(boolean z, int i) {
        d1_2.s(this, z, i);
    }

    @Override
    public void D(boolean z) {
        d1_2.i(this, z);
    }

    @Override
    public void E(int i) {
        d1_2.t(this, i);
    }

    @Override
    public void F(b1_2 parameters) {
        d1_2.n(this, parameters);
    }

    @Override
    public void G(n_2 info) {
        d1_2.d(this, info);
    }

    @Override
    public void H(z0_2 error) {
        d1_2.r(this, error);
    }

    @Override
    public void J(c1_2 player, c1_2.c_2 events) {
        d1_2.f(this, player, events);
    }

    @Override
    public void K(c1_2.e_2 oldPosition, c1_2.e_2 newPosition, int i) {
        d1_2.u(this, oldPosition, newPosition, i);
    }

    @Override
    public void M(boolean z) {
        d1_2.g(this, z);
    }

    @Override
    public void N() {
        d1_2.v(this);
    }

    @Override
    public void O() {
        d1_2.x(this);
    }

    @Override
    public void S(c1_2.b_2 commands) {
        d1_2.a(this, commands);
    }

    @Override
    public void U(float v) {
        d1_2.E(this, v);
    }

    @Override
    public void X(int i) {
        d1_2.o(this, i);
    }

    @Override
    public void Y(boolean z, int i) {
        d1_2.m(this, z, i);
    }

    @Override
    public void b(boolean z) {
        d1_2.z(this, z);
    }

    @Override
    public void c0(boolean z) {
        d1_2.y(this, z);
    }

    @Override
    public void d0(p0_2 metadata) {
        d1_2.k(this, metadata);
    }

    @Override
    public void e0(int i, int i2) {
        d1_2.A(this, i, i2);
    }

    @Override
    public void f0(r1_2 timeline, int i) {
        d1_2.B(this, timeline, i);
    }

    @Override
    public void g(int i) {
        d1_2.w(this, i);
    }

    @Override
    public void g0(s1_2 tracks) {
        d1_2.C(this, tracks);
    }

    @Override
    public void i(List list) {
        d1_2.b(this, list);
    }

    @Override
    public void k(s4.c_2 cues) {
        d1_2.c(this, cues);
    }

    @Override
    public void n0(o0_2 mediaItem, int i) {
        d1_2.j(this, mediaItem, i);
    }

    @Override
    public void o(y3.a_2 metadata) {
        d1_2.l(this, metadata);
    }

    @Override
    public void o0(int i, boolean z) {
        d1_2.e(this, i, z);
    }

    @Override
    public void p0(boolean z) {
        d1_2.h(this, z);
    }

    @Override
    public void s(s_2 videoSize) {
        d1_2.D(this, videoSize);
    }

    @Override
    public void z(int i) {
        d1_2.p(this, i);
    }
}
