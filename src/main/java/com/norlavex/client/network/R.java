package com.norlavex.client.network;

public final class R
{
  public static final class string
  {
    public static final int app_name = 2131165236;
  }
}
