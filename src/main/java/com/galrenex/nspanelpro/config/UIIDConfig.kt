package com.galrenex.nspanelpro.config
