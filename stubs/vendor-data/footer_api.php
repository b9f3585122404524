{
 "promo": [
  {
   "url": "https://apps.vendor.example/apps/promo",
   "imgpath": "https://apps.vendor.example/img/tile.gif"
  }
 ],
 "top": [
  {
   "name": "App 1",
   "url": "https://apps.vendor.example/apps/1",
   "imgpath": "https://apps.vendor.example/img/tile.gif"
  },
  {
   "name": "App 2",
   "url": "https://apps.vendor.example/apps/2",
   "imgpath": "https://apps.vendor.example/img/tile.gif"
  },
  {
   "name": "App 3",
   "url": "https://apps.vendor.example/apps/3",
   "imgpath": "https://apps.vendor.example/img/tile.gif"
  }
 ],
 "related": [
  {
   "name": "App 11",
   "url": "https://apps.vendor.example/apps/11",
   "imgpath": "https://apps.vendor.example/img/tile.gif"
  },
  {
   "name": "App 12",
   "url": "https://apps.vendor.example/apps/12",
   "imgpath": "https://apps.vendor.example/img/tile.gif"
  },
  {
   "name": "App 13",
   "url": "https://apps.vendor.example/apps/13",
   "imgpath": "https://apps.vendor.example/img/tile.gif"
  },
  {
   "name": "App 14",
   "url": "https://apps.vendor.example/apps/14",
   "imgpath": "https://apps.vendor.example/img/tile.gif"
  },
  {
   "name": "App 15",
   "url": "https://apps.vendor.example/apps/15",
   "imgpath": "https://apps.vendor.example/img/tile.gif"
  },
  {
   "name": "App 16",
   "url": "https://apps.vendor.example/apps/16",
   "imgpath": "https://apps.vendor.example/img/tile.gif"
  },
  {
   "name": "App 17",
   "url": "https://apps.vendor.example/apps/17",
   "imgpath": "https://apps.vendor.example/img/tile.gif"
  }
 ]
}
