/*
 * A pool of reusable InputBuffer objects, capped at Int.MAX_VALUE unless a smaller size is given.
 */
package com.peltebex.webrtcextension.recoder

import com.peltebex.webrtcextension.Pool

class InputBufferPool(maxPoolSize: Int = Int.MAX_VALUE): Pool<InputBuffer>(maxPoolSize, {InputBuffer()})
