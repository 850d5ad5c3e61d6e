package com.galrenex.common.model
